-- Directory service cache: users, groups and domains as the last sync left them.
-- The id is the primary key, so INSERT OR REPLACE updates an entry in place.

CREATE TABLE IF NOT EXISTS user_attributes (
    id TEXT PRIMARY KEY,
    email TEXT,
    first_name TEXT,
    last_name TEXT,
    display_name TEXT,
    notes TEXT,
    phone_number TEXT,
    mobile_number TEXT,
    street_address TEXT,
    city TEXT,
    postal_code TEXT,
    country TEXT,
    job_title TEXT,
    department TEXT,
    company TEXT,
    employee_id TEXT,
    middle_initial TEXT,
    description TEXT,
    home_phone TEXT,
    pager TEXT,
    fax_number TEXT,
    office TEXT,
    state TEXT,
    aliases TEXT,
    photo TEXT
);

CREATE TABLE IF NOT EXISTS group_attributes (
    id TEXT PRIMARY KEY,
    email TEXT,
    name TEXT,
    member_ids TEXT,
    aliases TEXT
);

CREATE TABLE IF NOT EXISTS domain_attributes (
    id TEXT PRIMARY KEY,
    name TEXT
);
